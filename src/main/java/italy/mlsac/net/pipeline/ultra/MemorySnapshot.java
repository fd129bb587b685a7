package italy.mlsac.net.pipeline.ultra;

/** Air and hit counts over two spans, with a miss share, for stretch-trace recording. */
public record MemorySnapshot(long air200, long hits200, long air600, long hits600,
                             double missShare, boolean valid) {
}
