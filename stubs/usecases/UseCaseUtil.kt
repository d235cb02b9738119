// Stands in for a camera library's use case helper: the capture types a use case stands for.
package usecases

import core.UseCase

object UseCaseUtil {
    @JvmStatic
    fun captureTypes(useCase: UseCase): List<Int> = listOf(useCase.currentConfig.getCaptureType())
}
