package com.camera.function.main.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Display names of the camera's scene, white balance, colour, ISO and focus values, shown by the
 * pro-mode panels.
 */
public final class CameraOptionLabels {
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        LABELS.put("auto", "Auto");
        LABELS.put("standard", "Standard");
        LABELS.put("hdr", "HDR");
        LABELS.put("steadyphoto", "Steady photo");
        LABELS.put("candlelight", "Candlelight");
        LABELS.put("night-portrait", "Night portrait");
        LABELS.put("incandescent", "Incandescent");
        LABELS.put("fluorescent", "Fluorescent");
        LABELS.put("warm-fluorescent", "Warm fluorescent");
        LABELS.put("cloudy-daylight", "Cloudy");
        LABELS.put("mono", "Mono");
        LABELS.put("negative", "Negative");
        LABELS.put("solarize", "Solarize");
        LABELS.put("sepia", "Sepia");
        LABELS.put("posterize", "Posterize");
        LABELS.put("whiteboard", "Whiteboard");
        LABELS.put("blackboard", "Blackboard");
        LABELS.put("aqua", "Aqua");
        LABELS.put("continuous_picture", "Continuous");
        LABELS.put("continuous_video", "Continuous video");
        LABELS.put("infinity", "Infinity");
        LABELS.put("macro", "Macro");
        LABELS.put("locked", "Locked");
        LABELS.put("fixed", "Fixed");
        LABELS.put("edof", "EDOF");
    }

    private CameraOptionLabels() {
    }

    /**
     * Known values get their name; ISO numbers ("400", "ISO400") read "ISO 400"; any other value
     * is capitalised with '-' and '_' shown as spaces.
     */
    public static String getLabel(String value) {
        String label = LABELS.get(value);
        if (label != null) {
            return label;
        }
        String number = value.startsWith("ISO") ? value.substring(3) : value;
        if (number.length() > 0 && number.matches("\\d+")) {
            return "ISO " + number;
        }
        String words = value.replace('-', ' ').replace('_', ' ');
        if (words.length() == 0) {
            return words;
        }
        return words.substring(0, 1).toUpperCase(Locale.US) + words.substring(1);
    }

    /**
     * One decimal, so 1.5f gives "1.5" and 2 gives "2.0".
     */
    public static String formatZoom(float ratio) {
        return String.format(Locale.US, "%.1f", ratio);
    }
}
