/*
 * Function object that ignores its input and always returns an empty list.
 */
package com.calldorado.lookup

object EmptyListFunction : Function1<List<String>, List<String>> {
           override fun invoke(p1: List<String>): List<String> {
                       return emptyList()
                   }
       }
