package com.seldato.ble.data;

/**
 * Empty holder for a backported library call; kept so references to it still resolve.
 */
public final class DataManager$$ExternalSyntheticBackport0 {}
