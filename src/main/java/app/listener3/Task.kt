package app.listener3

/**
 * A coin play task that waits for its round's end: the coin entry's play managers dispatch onReset
 * (through ContextCache) once the round's reward animation is done, which releases the task's
 * blocked execute so the scheduler can run the next round.
 */
interface Task {
    fun onReset()
}
