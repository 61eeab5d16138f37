package it.solladex.egyxos;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
