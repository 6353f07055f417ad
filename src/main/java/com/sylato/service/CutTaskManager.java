/*
 * Keeps a process-wide queue of clip tasks in a static list, and ShareTaskService reads the head
 * with getTask and then removes it. Tasks compare by a random UUID string, so removeTask drops
 * only the matching instance even when UID and times repeat.
 */
package com.sylato.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CutTaskManager {
	private static List<CutTask> tasks = new ArrayList<>();

	public static void addTask(CutTask task) {
		tasks.add(task);
	}

	public static void removeTask(CutTask task) {
		tasks.remove(task);
	}

	/**
	 * Returns null when the list is empty.
	 */
	public static CutTask getTask() {
		return tasks.size() > 0 ? tasks.get(0) : null;
	}

	public static boolean hasTask() {
		return tasks.size() == 0 ? false : true;
	}

	public static boolean isEmpty() {
		return tasks.size() == 0 ? true : false;
	}

	public static class CutTask {
		public String UID;
		public long startTime;
		public long endTime;
		public String id = UUID.randomUUID().toString();

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CutTask other = (CutTask) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

	}

}
