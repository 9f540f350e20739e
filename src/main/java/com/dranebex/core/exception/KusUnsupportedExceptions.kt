package com.dranebex.core.exception

import com.dranebex.core.models.KusOperator

/** A customer property value of a type that the chat assistant rules can't compare. */
class KusUnsupportedCustomerPropertyException(value: String) :
    Exception("[Chat Assistant Rules] Unsupported customer property value: $value")

/** A criterion value that the chat assistant rules can't compare with. */
class KusUnsupportedKusCriterionPropertyException(value: String) :
    Exception("[Chat Assistant Rules] Unsupported criterion value: $value")

/** An operator that does not apply to the values it is given. */
class KusUnsupportedOperatorException(
    operator: KusOperator,
    propertyValue: String,
    criterionValue: String,
) : Exception("[Chat Assistant Rules] Unsupported operator $operator for $propertyValue and $criterionValue")
