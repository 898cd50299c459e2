package com.camera.function.main.debug.log;

/**
 * Kind of an on-screen overlay message; GLRender reports failed captures as ERROR.
 */
public enum MessageType {
    ERROR
}
