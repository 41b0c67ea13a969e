package com.p.motion.http.model

/**
 * Only the type of NewAssetDataBean.contractMetadata; nothing reads its members.
 */
class ContractMetadata
