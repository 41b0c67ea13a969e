/* Stand-in for com.github.aachartmodel (not served): the model-to-options extension the app imports (Kotlin, as an extension must be). */
package com.github.aachartmodel.aainfographics.aachartcreator

fun AAChartModel.aa_toAAOptions(): AAOptions = AAOptions(this)
