/*
 * Serves read-only collection listings for a fixed set of feature models by checking the model
 * name and handing the request to the standard model controller.
 */
package com.valtarex.mtp.core.module.features;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.rest.GenericController;
import com.valtarex.mtp.core.generic.rest.StandardModelController;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.Resources;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/rest/v1")
public class FeaturesController {

  /**
   * Spring fills this with the GenericController beans keyed by bean name; the lookup below
   * expects a bean registered under StandardModelController's simple class name.
   */
  @Autowired
  Map<String, GenericController> controllers;

  /**
   * List data elements from the database in a collection
   *
   * @param model
   * @param page
   * @param filter
   * @param expand
   * @param maxQueryLimit
   * @return
   */
  @ResponseBody
  @RequestMapping(value = "/features/{model}", method = RequestMethod.GET)
  public Resources<?> getCollection(@PathVariable String model, Pageable page, Filter filter,
                                    String expand, Long maxQueryLimit) throws HttpRequestMethodNotSupportedException {
    try {
      // valueOf accepts only an exact, case-sensitive constant name, so /features/Plugins or any
      // other model is refused with HTTP_METHOD_NOT_ALLOWED before any data is read.
      Paths.valueOf(model);
    } catch (Exception e) {
      throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
    }

    return controllers.get(StandardModelController.class.getSimpleName()).getCollection(model,
      page, filter, expand, maxQueryLimit);
  }

  /**
   * The constant names double as the allowed path segments, so adding a constant opens that model
   * on this endpoint.
   */
  private enum Paths {
    applications, plugins, capabilities
  }

}
