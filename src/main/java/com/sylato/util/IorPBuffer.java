/*
 * Thread-safe FIFO of int values backed by a LinkedList, with add, remove and clear synchronized
 * on the instance.
 */
package com.sylato.util;

import java.util.LinkedList;
import java.util.List;

public class IorPBuffer 
{

	private List<Integer> DataBuffer = null;

	/**
	 * 本地队列
	 */
	public IorPBuffer() 
	{
		DataBuffer = new LinkedList<Integer>();
	}

	/**
	 * 添加数据
	 * 
	 * @param data
	 * @return 总是 true
	 */
	public boolean addData(final int data) 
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
	 * @return 队列为空时返回 -1
	 */
	public int RemoveData() 
	{
		synchronized (this) 
		{
			if (DataBuffer.isEmpty()) 
			{
				return -1;
			}
			else 
			{
				// Removes the oldest value; since -1 also signals empty, a stored -1 cannot be
				// told apart from an empty queue.
				return DataBuffer.remove(0);
			}
		}
	}

	public int size() 
	{
		return DataBuffer.size();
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
