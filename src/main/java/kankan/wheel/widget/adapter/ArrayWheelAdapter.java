package kankan.wheel.widget.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    // items
	private T items[];
	/**
	 * Used only for Integer items. When null, integers fall back to toString().
	 */
	private String format;
	
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.items = items;
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     * @param format the format applied to Integer items
     */
    public ArrayWheelAdapter(Context context, T items[],String format) {
        super(context);
        this.items = items;
        this.format  = format;
    }
    

    @Override
    public CharSequence getItemText(int index) {
    	CharSequence itemText = null;
        // An index outside 0..length-1 yields null rather than throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
            	itemText = (CharSequence) item;
            }else if(item instanceof Integer){
            	// integer
            	if(format != null){
            		
            		// For example, the format "%02d" turns 5 into "05".
            		itemText = String.format(format, item);
            		
            	}else{
            	itemText = item.toString();
            	}
            }else{
            	itemText = item.toString();
            }
        }else{
        	itemText = null;
        }
        return itemText;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
