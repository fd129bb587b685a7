/*
 * One row per movement packet or no-move client tick end, built by RowProducer: timing, packet
 * traits, rotation step, position delta, input counts, own state, target view, measurement, the
 * wall-check cell, aim and hold state.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.compensation.TargetMeasurement;
import italy.mlsac.net.pipeline.geometry.AimRelation;
import italy.mlsac.net.pipeline.occlusion.OcclusionCell;
import italy.mlsac.net.pipeline.rotation.RotationStep;

public record TickRow(RowTiming timing,
                      PacketTraits packet,
                      RotationStep rotation,
                      MoveDelta move,
                      InputCounts inputs,
                      SelfState self,
                      TargetView target,
                      TargetMeasurement measurement,
                      OcclusionCell occlusion,
                      AimRelation aim,
                      OnTarget onTarget) {}
