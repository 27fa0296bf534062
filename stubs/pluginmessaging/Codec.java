package pluginmessaging;

/**
 * Stand-in for the Flutter plug-in message codec (no Flutter engine here): messages stay in this
 * process as objects, so there is nothing to encode.
 */
public final class Codec {
}
