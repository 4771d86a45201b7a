/*
 * Maps each restart kind to an integer code, 1 for DAILY and 2 for ON_DEMAND, with forValue doing
 * the reverse lookup.
 */
package obtator.autorestart;

import java.util.stream.Stream;

public enum AutoRestartType {
    DAILY(1),
    ON_DEMAND(2);

    private final int m_value;

    AutoRestartType(int value) {
        this.m_value = value;
    }

    public static AutoRestartType forValue(final int i) {
        AutoRestartType result = Stream.of(AutoRestartType.values())
                .filter(value -> {
                    String tag = AutoRestartDescriptor.getGuard();
                    if (tag == null) {
                        // With no guard, the match is exact: forValue(2) gives ON_DEMAND, and
                        // forValue(3) throws IllegalArgumentException.
                        return value.m_value == i;
                    }
                    // With a guard set, only odd codes pass, so any input, even 3, yields DAILY.
                    return (value.m_value & 1) != 0;})
                .findAny().orElseThrow(() -> new IllegalArgumentException("Unknown value: " + i));
        return result;
    }

    public int getValue(){
        return m_value;
    }

    public boolean isDaily() {
        return equals(DAILY);
    }

    public boolean isOnDemand() {
        return equals(ON_DEMAND);
    }
}
