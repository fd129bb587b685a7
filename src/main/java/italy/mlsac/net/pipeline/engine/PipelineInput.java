/*
 * Single entry type for server cadence, client packets, viewer packets and life events.
 */
package italy.mlsac.net.pipeline.engine;

public interface PipelineInput extends ServerCadence, ClientPacketIntake, ViewerPacketIntake, PlayerLifeEvents
{
}
