/*
 * Stand-in for the jedux library's Store, which no registry that this project reaches serves:
 * written from this app's callers, with only the members they use.
 */
package trikita.jedux;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current state. Each dispatch reduces it to the next state, then runs every
 * subscriber.
 */
public class Store<A, S> {

    public interface Reducer<A, S> {
        S reduce(A action, S state);
    }

    private final Reducer<A, S> reducer;
    private final List<Runnable> subscribers = new ArrayList<>();
    private S state;

    public Store(Reducer<A, S> reducer, S initialState) {
        this.reducer = reducer;
        this.state = initialState;
    }

    public void dispatch(A action) {
        state = reducer.reduce(action, state);
        // A copy, so that a subscriber may subscribe or unsubscribe while being run.
        for (Runnable subscriber : new ArrayList<>(subscribers)) {
            subscriber.run();
        }
    }

    public S getState() {
        return state;
    }

    public void subscribe(Runnable subscriber) {
        subscribers.add(subscriber);
    }

    public void unsubscribe(Runnable subscriber) {
        subscribers.remove(subscriber);
    }
}
