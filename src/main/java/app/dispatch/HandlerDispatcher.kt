package app.dispatch

import f9.h2_2
import f9.u0_2

/**
 * The private constructor leaves subclassing to classes declared inside this one.
 */
abstract class HandlerDispatcher private constructor() : h2_2(), u0_2
