package io.telvalor.field.ui.navigation

import androidx.compose.runtime.Composer
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.ui.viewmodel.AppViewModel

/**
 * Restart lambda for [AppNavigationContent]: holds the captured arguments and
 * calls the content again with the given composer when it recomposes.
 */
class AppNavigationContentRestartLambda(
    val screen: AppViewModel.Screen,
    val text1: String,
    val flag1: Boolean,
    val list1: List<*>,
    val list2: List<*>,
    val text2: String,
    val text3: String,
    val flag2: Boolean,
    val flag3: Boolean,
    val flag4: Boolean,
    val flag5: Boolean,
    val flag6: Boolean,
    val text4: String,
    val flag7: Boolean,
    val deviceInfo: DeviceInfoData,
    val flag8: Boolean,
    val text5: String,
    val text6: String,
    val text7: String,
    val viewModel: AppViewModel,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Only composer and changed come from this call. The captured changedFlags and defaultFlags
     * are replayed unchanged on every recomposition.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Order must match AppNavigationContent's parameters exactly. Many neighbours share a
        // type, so a swap would still compile.
        return AppNavigationContent(
            screen, text1, flag1, list1, list2, text2, text3, flag2, flag3, flag4, flag5, flag6,
            text4, flag7, deviceInfo, flag8, text5, text6, text7, viewModel, changedFlags, defaultFlags,
            composer, changed
        )
    }
}
