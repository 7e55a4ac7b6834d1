/*
 * Returns the list of transporter names from the repository. Because it is marked SUPPORTS, it
 * joins a caller's transaction if one exists and otherwise runs without a transaction.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.repository.TransporterRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation = Propagation.SUPPORTS)
public class TransporterService {

    Logger logger = LoggerFactory.getLogger(TransporterService.class);

    @Autowired
    private TransporterRepository transporterRepository;

    public List<String> getTransporterName() {
        return transporterRepository.findAllName();
    }
}
