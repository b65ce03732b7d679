/*
 * Plain data where step indexes steps. steps is null until it is set.
 */
package game5;

/**
 * The character's task: the step it is at, and how much each step needs.
 */
public final class Task {

    public int step;
    public int[] steps;
}
