/*
 * Does nothing but call the view model's reconnect on its behalf.
 */
package app.camera.viewmodel

internal suspend fun awaitSetupSuspend(vm: AppViewModel) {
    vm.reconnect()
}
