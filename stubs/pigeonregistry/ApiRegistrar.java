package pigeonregistry;

import pluginmessaging.Codec;
import pluginmessaging.Messenger;

import webviewbridge.InstanceRegistry;

/** Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): the messenger, codec and instance registry the generated APIs share. */
public final class ApiRegistrar {
    public final Messenger messenger;
    public final InstanceRegistry instanceManager = new InstanceRegistry();
    private final Codec codec = new Codec();

    public ApiRegistrar(Messenger messenger) {
        this.messenger = messenger;
    }

    public Codec getCodec() {
        return codec;
    }
}
