package A0;

import com.pelmebex.echovocab.ArticleGenerationService;

/** The article service's timeout task: posted for 6 h, it ends the generation when it runs. */
public final class ExecutorHolder implements Runnable {
    public final ArticleGenerationService service;
    public final int kind;

    public ExecutorHolder(ArticleGenerationService service, int i) {
        this.service = service;
        this.kind = i;
    }

    @Override
    public final void run() {
        service.onBackgroundTimeout();
    }
}
