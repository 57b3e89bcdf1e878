package com.telvano.ui;

import com.telvano.ads.AdSource;

/**
 * Implemented by the activity that hands its {@link AdSource} to its ad fragments.
 */
public interface HasAdSource {
  AdSource getAdSource();
}
