/*
 * Package-private interface that declares no methods, usable only as a type.
 */
package com.calnenex.ecg.playback;

interface PlaybackMarker {
}
