package com.welnevo

import android.database.Cursor

/**
 * Reads the task id of each cursor row with [dataSource] and adds it to [taskIds].
 */
internal class TaskIdCollector(
    private val dataSource: EntityMapper,
    private val taskIds: ArrayList<Long>,
) : (Cursor) -> Unit {

    private val taskIdColumn = "task_id"

    /**
     * Each call appends one id without deduplication, so repeated task ids stay in the list.
     */
    override fun invoke(cursor: Cursor) {
        val taskId = dataSource.readLong(column = taskIdColumn, cursor = cursor)
        taskIds.add(taskId)
    }
}
