/*
 * A first-in, first-out queue of playback audio frames. Producers append with addData, a consumer
 * takes frames from the head with RemoveData, and ClearAll empties the queue. Each of these
 * operations locks the instance while it runs.
 */
package com.sylato.util;

import java.util.LinkedList;
import java.util.List;

public class CustomBuffer 
{

	/**
	 * This is a linked list, so removing the head at index 0 is cheap. Access is guarded by this
	 * object's monitor.
	 */
	private List<CustomBufferData> DataBuffer = null;

	/**
	 * 回放音频队列
	 */
	public CustomBuffer() 
	{
		DataBuffer = new LinkedList<CustomBufferData>();
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 * @return 总是 true
	 */
	public boolean addData(final CustomBufferData data) 
	{
		synchronized (this) 
		{
			DataBuffer.add(data);
			return true;
		}
	}

	/**
	 * 取出队首数据
	 * 
	 * @return 队列为空时返回 null
	 */
	public CustomBufferData RemoveData() 
	{
		synchronized (this) 
		{
			if (DataBuffer.isEmpty()) 
			{
				// An empty queue gives null right away instead of blocking.
				return null;
			}
			else 
			{
				return DataBuffer.remove(0);
			}
		}
	}

	/**
	 * 清空缓存
	 */
	public void ClearAll() 
	{
		synchronized (this) 
		{
			DataBuffer.clear();
		}
	}

}
