/*
 * Builds the ordered list of ITranslator instances that makes up a translator chain.
 */
package com.elvino.transfer.feature.translate.translator.iterface

interface ITranslatorChainFactory {
    fun createTranslatorChain(): List<ITranslator>
}
