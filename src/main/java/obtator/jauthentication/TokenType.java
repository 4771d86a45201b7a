/*
 * Lists token kinds, each pairing an int type, a short name and a long flag value. forValue finds
 * a kind from its flag value, and the static is* helpers test either a constant or a raw int
 * value.
 */
package obtator.jauthentication;

import java.util.stream.Stream;

public enum TokenType {
    SOFT(0, "ST", 2L),
    
    PERMANENT(1, "PST", 4L),
    
    ISV(2, "ISW", 8L),
    
    /**
     * PWD and UNKNOWN share a null name and the value -1, so forValue(-1) matches both of them.
     */
    PWD(Integer.MAX_VALUE, null, -1),
    
    TWSRO(3, "RST", 16L), TST(7, "TST", 256L),
    
    UNKNOWN(Integer.MAX_VALUE, null, -1);
    
    private final long m_value;
    
    private final int m_type;
    
    private final String m_name;
    
    public String tokenName() {
        return m_name;
    }
    
    private TokenType(final int type, final String name, final long value) {
        m_type = type;
        m_name = name;
        m_value = value;
    }
    
    /**
     * Scans every constant by m_value. For example, forValue(16) yields TWSRO, while an unmatched
     * value such as 32 throws IllegalArgumentException.
     */
    public static TokenType forValue(final long value) {
        return Stream.of(values()).filter(t -> t.m_value == value).findAny().orElseThrow(
                () -> new IllegalArgumentException("Unknown token value: " + value));
    }
    
    public long getValue() {
        return m_value;
    }
    
    /**
     * These constants repeat the flag values of SOFT, PERMANENT, ISV, TWSRO and TST, and the int
     * overloads compare against them.
     */
    public static final long ST_TOKEN = 0x2;
    
    public static final long PERMANENT_TOKEN = 0x4;
    
    public static final long ISV_TOKEN = 0x8;
    
    public static final long RST_TOKEN = 0x10;
    
    public static final long TST_TOKEN = 0x100;
    
    /*
     * Static helpers that accept either a TokenType or a token value given as an int.
     */
    public static boolean isSoft(int typeOfToken) {
        // The int is widened to long before the comparison, so isSoft(2) returns true.
        return typeOfToken == ST_TOKEN;
    }
    
    public static boolean isSoft(TokenType typeOfToken) {
        return typeOfToken == SOFT;
    }
    
    public static boolean isPermanent(TokenType typeOfToken) {
        return typeOfToken == PERMANENT;
    }
    
    public static boolean isPermanent(int typeOfToken) {
        return typeOfToken == PERMANENT_TOKEN;
    }
    
    public static boolean isIsv(TokenType typeOfToken) {
        return typeOfToken == ISV;
    }
    
    public static boolean isIsv(int typeOfToken) {
        return typeOfToken == ISV_TOKEN;
    }
    
    public static boolean isRst(int typeOfToken) {
        return typeOfToken == RST_TOKEN;
    }
    
    public static boolean isRst(TokenType typeOfToken) {
        return typeOfToken == TWSRO;
    }
    
    public static boolean isTst(int typeOfToken) {
        return typeOfToken == TST_TOKEN;
    }
    
    public static boolean isTst(TokenType typeOfToken) {
        return typeOfToken == TST;
    }
    
}
