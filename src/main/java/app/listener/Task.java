/*
 * Defines one action with no input or result, run through execute.
 */
package app.listener;

public interface Task {
    void execute();
}
