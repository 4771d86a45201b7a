package obtator.jtscomponents;

/**
 * Told the answer to the consent question.
 */
public interface ConsentAnswerListener {
    void onAnswer(ConsentAnswer answer);
}
