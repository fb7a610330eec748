/*
 * Plain data holder for one launcher entry, filled from the downloaded config or the cached entry
 * list.
 */
package com.torbelia.lnzhongyixy;

public class AppInfo
{
	public String appicon;
	public String apptitle;
	public String apptype;
	public String appurl;
	public boolean applogin;
	public String appassist;
    public boolean mSelected = false;
 
    public AppInfo()
    {
        mSelected = false;
    }
}
