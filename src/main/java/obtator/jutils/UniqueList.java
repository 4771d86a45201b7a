package obtator.jutils;

import java.util.ArrayList;

/**
 * A list that holds each element once: adding one already present does nothing.
 */
public class UniqueList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(E e) {
        return !contains(e) && super.add(e);
    }
}
