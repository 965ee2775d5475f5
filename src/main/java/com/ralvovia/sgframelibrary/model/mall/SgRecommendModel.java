/*
 * Declares no members of its own; it carries only the status and parameter fields of SgModel.
 */
package com.ralvovia.sgframelibrary.model.mall;

import com.ralvovia.sgframelibrary.model.SgModel;

public class SgRecommendModel extends SgModel {
}
