package net.zenronor.livewallpaper.lukalivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
