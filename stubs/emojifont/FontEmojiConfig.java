package emojifont;

/** Stand-in for the emoji2 library (a library's internals, not served as a jar): a config that loads its font from a provider. */
public final class FontEmojiConfig {
    public final FontMetadataLoader metadataLoader;

    public FontEmojiConfig(FontMetadataLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
