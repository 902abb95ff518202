/*
 * Turns a request into validation data: the JSON document in the al-parameter-json-data parameter
 * when that parameter is present, and otherwise the servlet parameter map.
 */
package com.al.validation.interceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class DefParameterResolver implements ParameterResolver {

    private static final String AL_PARAMETER_JSON_DATA = "al-parameter-json-data" ;
    private ObjectMapper objectMapper = new ObjectMapper() ;

    private boolean havJsonParams(HttpServletRequest webRequest) {
        if (webRequest.getParameter(AL_PARAMETER_JSON_DATA) != null) {
            return true;
        }
        return false;
    }

    public Object resolveParameter(HttpServletRequest request, Method handlerMethod) throws Exception {
        if (havJsonParams(request)) {
            String jsonStr = request.getParameter(AL_PARAMETER_JSON_DATA) ;
            if (jsonStr != null) {
                jsonStr = jsonStr.trim() ;
                // The first non-blank character picks the shape: '[' gives a list, and anything
                // else gives a string-keyed map. An empty value makes charAt throw, which
                // AbstractInterceptorHandler answers with the parameter map.
                if(jsonStr.charAt(0)=='['){
                    return  objectMapper.readValue(jsonStr, new TypeReference<ArrayList<Object>>(){}) ;
                }else{
                    return  objectMapper.readValue(jsonStr, new TypeReference<HashMap<String,Object>>(){}) ;
                }
                
            }
        }
        return request.getParameterMap();
    }



}
