/*
 * Stand-in for kankan.wheel.widget.WheelAdapter (the old string adapter interface) of the android-wheel
 * library (Yuri Kanivets), which no Maven registry serves. Only the members the app calls
 * (through WheelSourceAdapter).
 */
package kankan.wheel.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
}
