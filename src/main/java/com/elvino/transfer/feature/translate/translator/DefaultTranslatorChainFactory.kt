/*
 * Builds the translator list in a fixed order. Google comes first, configured with getGoogleUrl's
 * value and a GoogleParser. Bing follows, using its default endpoint and a BingParser.
 */
package com.elvino.transfer.feature.translate.translator

import com.elvino.transfer.feature.translate.translator.iterface.ITranslator
import com.elvino.transfer.feature.translate.translator.iterface.ITranslatorChainFactory

import app.common.util.listOrEmpty

class DefaultTranslatorChainFactory : ITranslatorChainFactory {

    private fun getGoogleEngine(): ITranslator {
        val key = getGoogleUrl()

        return GoogleTranslator(key, parser = GoogleParser())
    }

    override fun createTranslatorChain(): List<ITranslator> {
        return listOrEmpty(
            getGoogleEngine(), BingTranslator(mParser = BingParser())
        )
    }

}
