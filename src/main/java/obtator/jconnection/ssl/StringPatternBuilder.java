package obtator.jconnection.ssl;

class StringPatternBuilder {
    private static final String QUOTE_BEGIN = "\\Q";
    private static final String QUOTE_END = "\\E";

    private StringBuilder buffer = new StringBuilder();
    private boolean quoted = false;
    
    /**
     * append a literal
     * 
     * @param escaped a literal that does not need to be escaped inside a pattern
     */
    public void appendLiteral(final String escaped)
    {
        if (this.quoted)
        {
            this.buffer.append(QUOTE_END);
            this.quoted = false;
        }
        
        this.buffer.append(escaped);
    }
    
    /**
     * append a character that must be quoted inside of a pattern
     * 
     * @param ch the character to quote
     */
    public void appendChar(char ch)
    {
        if (!this.quoted)
        {
            this.buffer.append(QUOTE_BEGIN);
            this.quoted = true;
        }
    
        this.buffer.append(ch);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String result = this.buffer.toString();
    
        if (this.quoted)
        {
            result += QUOTE_END;
        }
    
        return result;
    }
}
