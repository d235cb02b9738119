package app.task

import A3.A_2
import A4.d_2
import A4.o_2

class DeferredInvocation(private val scope: d_2, private val request: A_2) {
    suspend operator fun invoke() {
        scope.P(o_2(2, request))
    }
}
