package com.camera.function.main.ui;

import com.camera.function.main.effect.DownloadedEffectAdapter;
import com.camera.function.main.effect.EffectAdapter;
import com.camera.function.main.effect.data.EffectRepository;

    /**
     * An effect picked in the local or the online list.
     */
    final class CameraPreviewActivity$10 implements EffectAdapter.OnEffectChangeListener, DownloadedEffectAdapter.OnEffectChangeListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$10(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onEffectSelected(EffectRepository.Effect effect) {
            this.this$0.selectEffect(effect);
        }
    }
