/*
 * The result of one sight-ray trace, with UNKNOWN when it is neither blocked nor clear.
 */
package italy.mlsac.net.pipeline.environment;

public enum RayVerdict { BLOCKED, CLEAR, UNKNOWN }
