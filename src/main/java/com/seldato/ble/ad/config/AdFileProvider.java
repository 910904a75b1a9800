package com.seldato.ble.ad.config;

import androidx.core.content.FileProvider;

/**
 * Ad FileProvider
 */
public class AdFileProvider extends FileProvider {
}
