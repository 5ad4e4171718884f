package com.zendenia.bobj40ds.api;

/**
 * Per-run state that an {@link IDsApi} hands out through {@link IDsApi#getContext()}: the caller
 * passes the same context to startTask and later to stopTask. Each implementation casts it to its
 * own class, so a context works only with the implementation that made it.
 */
public interface IBoxiContext {
}
