/*
 * One running app or service entry filled by Common.getActiveApplication, which never sets pid.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.graphics.drawable.Drawable;

class ProcessInfo {
	public String aplName;
	public int pid;
	public String packageName;
	public Drawable icon;
	public String type;
}
