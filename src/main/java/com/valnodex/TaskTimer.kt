/*
 * Times named tasks in wall-clock milliseconds. startTask records a start time, and endTask adds
 * the elapsed time to that name's running total and clears the start. summary lists the totals in
 * the order each name first finished.
 */
package com.valnodex

class TaskTimer {

  private val totals = LinkedHashMap<String, Long>()
  private val startTimes = LinkedHashMap<String, Long>()

  fun summary(): String {
    val sb = StringBuilder()
    for ((key, value) in totals) {
      sb.append(key).append(" took ").append(value).append(" ms. \n")
    }
    return sb.toString()
  }

  fun startTask(taskName: String) {
    startTimes[taskName] = System.currentTimeMillis()
  }

  fun endTask(taskName: String) {
    if (!startTimes.containsKey(taskName)) {
      GcLog.logDebug("ending task(%s) without starting", taskName)
      return
    }
    // Repeated start and end pairs add up, so runs of 30 ms and 20 ms give a total of 50.
    val currentTotal = if (totals.containsKey(taskName)) totals[taskName]!! else 0L
    val taskTime = (System.currentTimeMillis() - startTimes[taskName]!!)
    GcLog.logDebug("%s took %d ms", taskName, taskTime)
    totals[taskName] = currentTotal + taskTime
    startTimes.remove(taskName)
  }
}
