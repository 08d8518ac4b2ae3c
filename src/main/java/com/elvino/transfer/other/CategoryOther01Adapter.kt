package com.elvino.transfer.other

import com.elvino.transfer.whatsapp.adapter.CategoryWhatsAppAdapter

/** The partner downloader's files show as the WhatsApp category does: by day, with sticky headers. */
typealias CategoryOther01Adapter = CategoryWhatsAppAdapter
