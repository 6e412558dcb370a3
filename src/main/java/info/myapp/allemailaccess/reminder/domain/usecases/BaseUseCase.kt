/*
 * Shape for a suspending use case that takes one parameter and returns one result.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

interface BaseUseCase <in Parameter, out Result> {
    suspend operator fun invoke(params: Parameter): Result
}
