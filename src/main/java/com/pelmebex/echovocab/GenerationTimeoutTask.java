/*
 * A Runnable that the article service posts as its timeout. When it runs, it calls back into the
 * same service instance that created it to end the generation, and it holds that instance until
 * then.
 */
package com.pelmebex.echovocab;

/** The article service's timeout task: posted for 6 h, it ends the generation when it runs. */
public final class GenerationTimeoutTask implements Runnable {
    public final ArticleGenerationService service;
    public final int kind;

    public GenerationTimeoutTask(ArticleGenerationService service, int i) {
        this.service = service;
        this.kind = i;
    }

    @Override
    public final void run() {
        service.onBackgroundTimeout();
    }
}
