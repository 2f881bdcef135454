/*
 * Declares one callback, run when a medium banner has been closed.
 */
package com.quavera.adnetworkmediation;

public interface MediumBannerInterface
{
	void onMediumBannerClosed();
}
