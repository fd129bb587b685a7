// Part of the backend stand-in (the remote detection models are not available here): decodes the
// windows the plug-in sends and turns them into probabilities by this rule.
//
// Rule. Per tick take the rotation columns: turn = |yawTurn| + |pitchTurn|,
// change = |yawTurnChange| + |pitchTurnChange|, jolt = |yawTurnJolt| + |pitchTurnJolt|, and sum
// them over the window to T, C and J.
//   legacy FlatBuffer window (fields 0-5 of each tick table, degrees):
//     fast = C / (C + T/4 + 1),  pro = J / (J + T/4 + 1)   (a change is at most 2T and a jolt 4T,
//     so T/4 lets a window of snaps reach about 0.9)
//   MLSU window (UltraFeatures columns 0-5, in sensitivity steps; only rows whose flag 0,
//   "rotation valid", is set):
//     ultra = (C + J) / (C + J + T + 1)
//   Steady, smooth aim turns at an even rate, so change and jolt stay near 0 and the scores stay
//   low; snapping or jerky aim changes its turn rate abruptly, so change and jolt rival the turn
//   itself and the scores rise towards 1.
//   flare grid (T rows x C channels, row-major little-endian float32): a row is active when any
//   of the combat event groups (channels 0-12: places, attack, interact, swing, held slot, dig,
//   use item) is non-zero; x = mean over active rows of (sum of those channels + |ctx_snap|,
//   channel 27); flare = x / (x + 2), 0 without active rows. Many actions packed into one tick and
//   large aim snaps score high.
package standin.backend;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

final class Scores {

    private Scores() {
    }

    /** Model name to probability for one predict window, or null when the bytes are no window. */
    static Map<String, Double> predict(byte[] window) {
        try {
            return window.length >= 4 && window[0] == 'M' && window[1] == 'L' && window[2] == 'S' && window[3] == 'U'
                    ? ultra(window) : legacy(window);
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    private static Map<String, Double> ultra(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
        int ticks = b.getInt(8);
        int features = b.getInt(12);
        int flags = b.getInt(16);
        if (features < 6 || flags < 1 || bytes.length != 20 + 4 * ticks * (features + flags)) return null;
        double[] sums = new double[3];
        for (int t = 0; t < ticks; t++) {
            if (b.getFloat(20 + 4 * (ticks * features + t * flags)) != 1f) continue;
            float[] row = new float[6];
            for (int f = 0; f < 6; f++) row[f] = b.getFloat(20 + 4 * (t * features + f));
            add(sums, row);
        }
        double motion = sums[1] + sums[2];
        return Map.of("ultra", motion / (motion + sums[0] + 1));
    }

    private static Map<String, Double> legacy(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int root = b.getInt(0);
        int field = field(b, root, 0);
        if (field == 0) return null;
        int vector = root + field + b.getInt(root + field);
        int count = b.getInt(vector);
        double[] sums = new double[3];
        for (int i = 0; i < count; i++) {
            int slot = vector + 4 + 4 * i;
            int table = slot + b.getInt(slot);
            float[] row = new float[6];
            for (int k = 0; k < 6; k++) {
                int at = field(b, table, k);
                row[k] = at == 0 ? 0f : b.getFloat(table + at);
            }
            add(sums, row);
        }
        Map<String, Double> out = new LinkedHashMap<>();
        out.put("fast", sums[1] / (sums[1] + sums[0] / 4 + 1));
        out.put("pro", sums[2] / (sums[2] + sums[0] / 4 + 1));
        return out;
    }

    /** Offset of a FlatBuffer table field from the table start, 0 when absent. */
    private static int field(ByteBuffer b, int table, int index) {
        int vtable = table - b.getInt(table);
        int slot = 4 + 2 * index;
        return slot < (b.getShort(vtable) & 0xFFFF) ? b.getShort(vtable + slot) & 0xFFFF : 0;
    }

    private static void add(double[] sums, float[] row) {
        for (int pair = 0; pair < 3; pair++) {
            double a = Math.abs(row[2 * pair]) + Math.abs(row[2 * pair + 1]);
            if (Double.isFinite(a)) sums[pair] += a;
        }
    }

    /** The flare probability of a base64 grid of rows x channels. */
    static double flare(byte[] grid, int channels) {
        ByteBuffer b = ByteBuffer.wrap(grid).order(ByteOrder.LITTLE_ENDIAN);
        int rows = channels < 28 ? 0 : grid.length / 4 / channels;
        double total = 0;
        int active = 0;
        for (int t = 0; t < rows; t++) {
            double sum = 0;
            for (int c = 0; c <= 12; c++) sum += cell(b, t * channels + c);
            if (sum <= 0) continue;
            active++;
            total += sum + Math.abs(cell(b, t * channels + 27));
        }
        double x = active == 0 ? 0 : total / active;
        return x / (x + 2);
    }

    /** A grid cell; a non-finite one reads as 0. */
    private static double cell(ByteBuffer b, int index) {
        float v = b.getFloat(4 * index);
        return Float.isFinite(v) ? v : 0;
    }
}
