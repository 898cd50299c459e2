/*
 * One listener serves both the local and the downloaded effect lists, since both adapters'
 * interfaces declare the same callback, and it hands each picked effect to the activity.
 */
package com.camera.function.main.ui;

import com.camera.function.main.effect.DownloadedEffectAdapter;
import com.camera.function.main.effect.EffectAdapter;
import com.camera.function.main.effect.data.EffectRepository;

    /**
     * An effect picked in the local or the online list.
     */
    final class EffectPickListener implements EffectAdapter.OnEffectChangeListener, DownloadedEffectAdapter.OnEffectChangeListener {
        final CameraPreviewActivity activity;

        EffectPickListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEffectSelected(EffectRepository.Effect effect) {
            // Both lists end up here, so selection is handled in one place.
            this.activity.selectEffect(effect);
        }
    }
