package webviewbridge;

import pigeonregistry.ApiRegistrar;

/** Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): the client callbacks' API, on its registrar. */
public final class ClientApi {
    public final ApiRegistrar registrar;

    public ClientApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
