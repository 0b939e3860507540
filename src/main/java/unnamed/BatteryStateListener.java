package unnamed;

public abstract interface BatteryStateListener {
	/**
	 * Receives the new state each time it changes.
	 */
	public abstract void onStateChanged(boolean online);
}
